/*
 * Shows the active publication's issues and forwards taps on them to the hosting activity.
 * onCreate fetches the JSONParser singleton, and onCreateView wires an IssueArrayListAdapter over
 * issueList into the layout's list. update reads both of those fields, so it must not run before
 * both callbacks have. Each click reaches the host through OnFragmentInteractionListener, which
 * onAttach requires and onDetach drops.
 */
package de.dorderia.nwzplus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import de.dorderia.nwzplus.data.JSONParser;
import de.dorderia.nwzplus.helper.IssueArrayListAdapter;
import de.dorderia.nwzplus.model.Issue;

import java.util.ArrayList;

/**
 * Lists the issues of the parser's active publication.
 * Activities that contain this fragment must implement the
 * {@link IssuesFragment.OnFragmentInteractionListener} interface.
 */
public class IssuesFragment extends Fragment implements AdapterView.OnItemClickListener {

    private OnFragmentInteractionListener mListener;

    /**
     * The adapter's own list: IssueArrayListAdapter clears the list it holds before refilling it.
     */
    private ArrayList<Issue> issueList = new ArrayList<>();
    private JSONParser parser;
    private IssueArrayListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        parser = JSONParser.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_issue_list, container, false);
        ListView listview = (ListView) view.findViewById(android.R.id.list);
        adapter = new IssueArrayListAdapter(issueList);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the host lacks the listener, so a wrong host
        // fails on attach rather than on the first click.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a click arriving after detach is dropped by onItemClick's null check.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // The raw list position is passed on unchanged; this fragment adds no header, so
            // position 0 is the first issue.
            mListener.onFragmentInteraction(this, position);
        }
    }

    protected void update()
    {
        Log.v("NWZPlus", "IssuesFragment update()");
        // A load that found no publication leaves no active one: the list stays empty.
        if (parser.getPublications().isEmpty()) {
            adapter.updateIssueList(new ArrayList<Issue>());
        } else {
            adapter.updateIssueList(parser.getActivePublication().getIssues());
        }
    }

    /**
     * The fragment travels with the position so that one host can tell which of its fragments sent
     * the click.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Fragment fragment, Integer position);
    }
}
