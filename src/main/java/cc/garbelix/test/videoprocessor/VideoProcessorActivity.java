/*
 * Shows the video processor layout and keeps a reference to its message text view. It builds paths
 * for a sample AAC file, an MP4 file and a timestamped merge output on external storage.
 */
package cc.garbelix.test.videoprocessor;

import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import cc.garbelix.R;
import cc.garbelix.BaseActivity;

public class VideoProcessorActivity extends BaseActivity
{

	private TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_processor);
		// findViewById returns null when the layout has no tv_message view, so this cast and field
		// depend on that id existing in activity_video_processor.
		messageView = (TextView) findViewById(R.id.tv_message);
		
		String aacPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/music/sample.aac";
		String mp4Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VMS_1442037502661.mp4";
		String mergedPath = Environment.getExternalStorageDirectory() + "/merge_" + System.currentTimeMillis() + ".mp4";

		
	}


}
