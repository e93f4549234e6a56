package de.dorderia.nwzplus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import de.dorderia.nwzplus.data.JSONParser;
import de.dorderia.nwzplus.helper.PublicationArrayListAdapter;
import de.dorderia.nwzplus.model.Publication;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link PublicationFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link PublicationFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class PublicationFragment extends Fragment implements AdapterView.OnItemClickListener {

    private OnFragmentInteractionListener mListener;


    /**
     * Starts empty so the adapter has a list before the first update().
     */
    private ArrayList<Publication> pubList = new ArrayList<>();
    private JSONParser parser;
    private PublicationArrayListAdapter adapter;

    private ListView listview;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment PublicationFragment.
     */
    public static PublicationFragment newInstance() {
        PublicationFragment fragment = new PublicationFragment();
        return fragment;
    }


    public PublicationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity; it is called after onAttach.
        parser = JSONParser.getInstance(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_publication_list, container, false);

        // Arguments must be set before the view is built, as MainActivity does; newInstance() sets
        // none.
        Boolean singlePaneMode = getArguments().getBoolean("SINGLE_PANE");

        if (singlePaneMode) {
            // Converts 50 dp to pixels for the current density; at density 2.0 this gives 100 px.
            int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
            TextView pubTitle = (TextView) view.findViewById(R.id.publication_list_title);

            pubTitle.setHeight(pixelHeight);
            pubTitle.requestLayout();
        }

        listview = (ListView) view.findViewById(android.R.id.list);
        // A 65 dp spacer that keeps room above the list; at density 3.0 this gives 195 px. Single
        // pane mode uses 0.
        int pixelHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
        if (singlePaneMode) {
            //im SinglePaneMode wird kein Zurück Button angezeigt
            pixelHeight = 0;
        }

        View paddingView = new View(getActivity());
        paddingView.setMinimumHeight(pixelHeight);
        listview.setHeaderDividersEnabled(true);
        // The header takes list position 0, shifting every publication down by one; it is not
        // selectable, so a tap on it picks nothing. It is added before setAdapter, which older
        // platforms require.
        listview.addHeaderView(paddingView, null, false);
        adapter = new PublicationArrayListAdapter(pubList, singlePaneMode);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The hosting activity must implement the listener; otherwise attach fails with this
            // message.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; onItemClick checks for null before using it.
        mListener = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            Log.v("NWZPLUS", "Publication Fragment Listener called");
            //Position -1, weil der erste Eintrag der Offset ist
            if (position > 0) {
                position = position - 1;
            }
            mListener.onFragmentInteraction(this, position);
        }
    }

    public void setEmptyText(CharSequence emptyText)
    {
        // Does nothing unless the list's empty view is a TextView; listview is null before
        // onCreateView.
        View emptyView = listview.getEmptyView();
        if (emptyView instanceof TextView) {
            ((TextView) emptyView).setText(emptyText);
        }
    }

    protected void update()
    {
        Log.v("NWZPlus", "PublicationFragment update()");
        // The adapter is given the parser's current list and then told to redraw.
        pubList = parser.getPublications();
        adapter.updatePublicationList(pubList);
        adapter.notifyDataSetChanged();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Fragment fragment, Integer position);
    }

}
