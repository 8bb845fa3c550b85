/*
 * Shows the iso parser layout, then builds paths to a sample AAC file and an MP4 file on external
 * storage. It logs the AAC file's size when that file exists, and logs both paths.
 */
package cc.garbelix.test.isoparser;

import android.os.Bundle;
import android.os.Environment;

import cc.garbelix.R;
import cc.garbelix.BaseActivity;
import cc.garbelix.util.Logger;

import java.io.File;

public class IsoParserActivity extends BaseActivity
{
	private static final String TAG = IsoParserActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_iso_parser);

		String aacPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music/sample.aac";
		String mp4Path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/VMS_1441950009397.mp4";

		File f = new File(aacPath);
		// File.length() returns 0 for a missing file, so the size is logged only after checking
		// that the file exists.
		if (f.exists())
		{			
			long fileLength = f.length();
			Logger.wtf("fileLength: " + fileLength);
		}

		Logger.wtf("mp3Path: " + aacPath);
		Logger.wtf("mp4Path: " + mp4Path);

		// The millisecond timestamp in the name gives each run a distinct file, for example
		// merge_1700000000000.mp4.
		String mergedPath = Environment.getExternalStorageDirectory() + "/merge_" + System.currentTimeMillis() + ".mp4";

	}

}
