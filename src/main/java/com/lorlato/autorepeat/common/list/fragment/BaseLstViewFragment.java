/*
 * Fragment that inflates a layout holding one ListView and lets subclasses attach the shared
 * BaseAdapter to it, either directly or wrapped in one of the listviewanimations appearance
 * adapters. The adapter is supplied through setmAdapter or the protected field. The list view
 * exists only after onCreateView, so a set*Adapter method must run after both; before that,
 * getListView() returns null. Each animated variant stores its wrapper in mAnimAdapter, binds it
 * to the list with setAbsListView, and then makes it the list's adapter.
 */
package com.lorlato.autorepeat.common.list.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.AlphaInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.adapter.BaseAdapter;

public class BaseLstViewFragment extends Fragment {

	public BaseAdapter<?> getmAdapter() {
		return mAdapter;
	}

	public void setmAdapter(BaseAdapter<?> mAdapter) {
		this.mAdapter = mAdapter;
	}

	protected Context mContext;
	/**
	 * Holds the latest animation wrapper; each animated set*Adapter call replaces it, and
	 * setAdapter() leaves it unchanged.
	 */
	private AnimationAdapter mAnimAdapter;
	protected BaseAdapter<?> mAdapter;
	protected ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_listview, container,
				false);

		mListView = (ListView) rootView
				.findViewById(R.id.activity_mylist_listview);
		// The context is taken from the inflated view, so subclasses have it as soon as the view
		// exists.
		mContext = rootView.getContext();
		return rootView;
	}

	public ListView getListView() {
		return mListView;
	}

	protected void setAlphaAdapter() {
		mAnimAdapter = new AlphaInAnimationAdapter(mAdapter);
		// Binds the wrapper to the list before it becomes the list's adapter, the same order every
		// animated variant below follows.
		mAnimAdapter.setAbsListView(getListView());
		getListView().setAdapter(mAnimAdapter);
	}
	
	protected void setAdapter() {
		// Plain attach with no animation wrapper.
		getListView().setAdapter(mAdapter);
	}

	protected void setLeftAdapter() {
		mAnimAdapter = new SwingLeftInAnimationAdapter(mAdapter);
		mAnimAdapter.setAbsListView(getListView());
		getListView().setAdapter(mAnimAdapter);
	}

	protected void setRightAdapter() {
		mAnimAdapter = new SwingRightInAnimationAdapter(mAdapter);
		mAnimAdapter.setAbsListView(getListView());
		getListView().setAdapter(mAnimAdapter);
	}

	protected void setBottomAdapter() {
		mAnimAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		mAnimAdapter.setAbsListView(getListView());
		getListView().setAdapter(mAnimAdapter);
	}
	
	protected void setBottomRightAdapter() {
		// Nests two wrappers: the inner one swings rows in from the right and the outer one from
		// the bottom; only the outer one is bound and stored.
		mAnimAdapter = new SwingBottomInAnimationAdapter(new SwingRightInAnimationAdapter(mAdapter));
		mAnimAdapter.setAbsListView(getListView());
		getListView().setAdapter(mAnimAdapter);
	}
	
	protected void setScaleAdapter() {
		mAnimAdapter = new ScaleInAnimationAdapter(mAdapter);
		mAnimAdapter.setAbsListView(getListView());
		getListView().setAdapter(mAnimAdapter);
	}
}
