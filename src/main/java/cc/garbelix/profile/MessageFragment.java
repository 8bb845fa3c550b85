package cc.garbelix.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cc.garbelix.R;

import java.util.List;

public class MessageFragment extends Fragment {
    private ListView listView;
    private List<String> messages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates R.layout.fragment_message; nothing is bound to the layout in this method.
        View view = inflater.inflate(R.layout.fragment_message, container, false);


        return view;
    }

}
