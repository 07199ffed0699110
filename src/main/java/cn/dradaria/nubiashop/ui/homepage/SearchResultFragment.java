/*
 * Shows a list of search results handed in through the fragment arguments. When a row is tapped,
 * it saves that result to search history, reports it, and asks the host SearchActivity to put the
 * name into the query and search for it. newInstance stores the list under "search_result", and
 * onCreate reads it back into results, which the inner adapter reads for its count and rows. The
 * root view is built once and reused on later onCreateView calls. The host must be a
 * SearchActivity, or the casts in onItemClick throw ClassCastException.
 */
package cn.dradaria.nubiashop.ui.homepage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.dradaria.nubiashop.R;
import cn.dradaria.nubiashop.model.SearchResult;
import cn.dradaria.nubiashop.utils.SearchHistoryStore;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshBase;
import cn.dradaria.nubiashop.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 搜索结果展示页面
 */
public class SearchResultFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Stores the list in the argument bundle under the same "search_result" key that onCreate
     * reads. The system keeps fragment arguments when it re-creates the fragment, so the results
     * come back after re-creation.
     */
    public static Fragment newInstance(ArrayList<SearchResult> results) {
        Fragment searchResultFragment = new SearchResultFragment();
        Bundle data = new Bundle();
        data.putParcelableArrayList("search_result", results);
        searchResultFragment.setArguments(data);
        return searchResultFragment;
    }

    /**
     * Created from the activity in onCreate and used by the adapter to inflate each row view.
     */
    private LayoutInflater inflater;
    /**
     * Cached so that later onCreateView calls return the same view, keeping the list and adapter
     * that were already built.
     */
    private View rootView;
    private ResultAdapter adapter;
    private ArrayList<SearchResult> results;
    private PullToRefreshListView listView;

    private View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.search_result_layout, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.search_result);
        // DISABLED turns off both pull gestures, so this pull-to-refresh list behaves like a plain
        // scrolling list.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // This is null if newInstance was given a null list. getCount then returns 0, so an empty
        // list shows.
        results = data.getParcelableArrayList("search_result");
        inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = createView(inflater, container);
        } else {
            // A cached view may still be attached to its old container. Android throws
            // IllegalStateException when a view that already has a parent is added again, so it is
            // detached first.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes results directly. History is saved before the report and
        // before the host starts a new search.
        SearchHistoryStore.addSearchHistory(results.get(position));
        SearchResult searchResult = results.get(position);
        searchResult.reportSearch(getActivity(),searchResult.getName());
        ((SearchActivity) getActivity()).restoreQuery(searchResult.getName());
        ((SearchActivity) getActivity()).searchFor(searchResult.getName());
    }

    /**
     * Reads the outer results field on every call rather than holding its own copy.
     */
    private class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return results == null ? 0 : results.size();
        }

        @Override
        public Object getItem(int position) {
            return results == null ? null : results.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is its position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ResultViewHolder viewHolder = null;
            // Row views are recycled. The holder stored in the tag avoids calling findViewById
            // again when a row is rebound.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.search_result_item, null);
                viewHolder = new ResultViewHolder();
                viewHolder.productName = (TextView) convertView.findViewById(R.id.product_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ResultViewHolder) convertView.getTag();
            }

            SearchResult result = results.get(position);
            viewHolder.productName.setText(result.getName());

            return convertView;
        }
    }

    /**
     * Caches the name TextView of one row.
     */
    private class ResultViewHolder {
        TextView productName;
    }
}
