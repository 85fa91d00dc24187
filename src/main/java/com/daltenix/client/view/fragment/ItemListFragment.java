/*
 * Drives a side navigation of six radio buttons that live in the hosting activity's layout,
 * mapping indexes 0 to 5 onto them. setActivatedPosition or a restored saved index focuses and
 * clicks the matching button, and setActivatedPosition also reports the index as a string to the
 * activity's ItemListCallbacks. An EventBus Message with code 1025 sends focus back to
 * mtvRecommendButton. The callbacks come from the activity in onAttach and fall back to a shared
 * default after onDetach.
 */
package com.daltenix.client.view.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;

import cn.zenrevik.sing.tv.R;

import de.greenrobot.event.EventBus;

public class ItemListFragment extends Fragment {
	
	/**
	 * Shared fallback used before onAttach and after onDetach, so callbacks is never null.
	 */
	private static ItemListCallbacks defaultCallbacks = new DefaultItemListCallbacks();
	
	RadioButton orderedMtvButton;
	
	RadioButton pinyinOrderButton;
	
	RadioButton mtvRecommendButton;
	
	RadioButton mtvCategoryButton;
	
	RadioButton singerCategoryButton;
	
	RadioButton myButton;
	
	ScrollView navigationScrollView;
	
	String buttonTag; 
	
	RadioButton focusButton;
	
	ItemListCallbacks callbacks = defaultCallbacks;
	
	// Notify the callbacks of the item and click its navigation button
	static void clickMy(ItemListFragment fragment) {
		fragment.callbacks.onItemSelected("0");
		fragment.myButton.performClick();
	}
	
	/**
	 * Each helper reports the same string id that selectPosition uses as its index for that
	 * button, e.g. "1" and case 1 for the ordered button; the button fields must already be set by
	 * onActivityCreated.
	 */
	static void clickOrderedMtv(ItemListFragment fragment) {
		fragment.callbacks.onItemSelected("1");
		fragment.orderedMtvButton.performClick();
	}
	
	static void clickMtvRecommend(ItemListFragment fragment) {
		fragment.callbacks.onItemSelected("2");
		fragment.mtvRecommendButton.performClick();
	}
	
	static void clickPinyinOrder(ItemListFragment fragment) {
		fragment.callbacks.onItemSelected("3");
		fragment.pinyinOrderButton.performClick();
	}
	
	static void clickSingerCategory(ItemListFragment fragment) {
		fragment.callbacks.onItemSelected("4");
		fragment.singerCategoryButton.performClick();
	}
	
	static void clickMtvCategory(ItemListFragment fragment) {
		fragment.callbacks.onItemSelected("5");
		fragment.mtvCategoryButton.performClick();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so onEvent receives posted Message
		// objects for the whole fragment lifetime, even while its view is gone.
		EventBus.getDefault().register(this);
	}
	
	public void onEvent(Message msg) {
		switch (msg.what) {
		// Code 1025 needs onActivityCreated to have run, since that is where focusButton is set.
		case 1025:
			focusButton.requestFocus();
			break;

		default:
			break;
		}
	}

	/**
	 * Stays INVALID_POSITION (-1) until setActivatedPosition runs, and until then
	 * onSaveInstanceState writes nothing.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.item_list_activated_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Buttons are found through the activity, not the fragment's view, so they may sit
		// anywhere in the activity's hierarchy; each gets the same focus listener.
		navigationScrollView = (ScrollView)getActivity().findViewById(R.id.navigationScrollView);
		
		orderedMtvButton = (RadioButton)getActivity().findViewById(R.id.rbOrderedMtv);
		orderedMtvButton.setOnFocusChangeListener(focusChangeListener);
		
		pinyinOrderButton = (RadioButton)getActivity().findViewById(R.id.rbPinyinOrder);
		pinyinOrderButton.setOnFocusChangeListener(focusChangeListener);
		
		mtvRecommendButton = (RadioButton)getActivity().findViewById(R.id.rbMtvRecommend);	
		mtvRecommendButton.setOnFocusChangeListener(focusChangeListener);
		
		mtvCategoryButton = (RadioButton)getActivity().findViewById(R.id.rbMtvCategory);
		mtvCategoryButton.setOnFocusChangeListener(focusChangeListener);
		
		singerCategoryButton = (RadioButton)getActivity().findViewById(R.id.rbSingerCategory);
		singerCategoryButton.setOnFocusChangeListener(focusChangeListener);
		
		myButton = (RadioButton)getActivity().findViewById(R.id.rbMy);
		myButton.setOnFocusChangeListener(focusChangeListener);
		
		// Focus restore targets the recommend button, and buttonTag keeps that button's tag.
		focusButton = mtvRecommendButton;
		buttonTag = (String)focusButton.getTag();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// After recreation only the button is focused and clicked; activatedPosition keeps its
		// default and the callbacks are not told.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("activated_position")) {
			selectPosition(savedInstanceState
					.getInt("activated_position"));
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// An activity without ItemListCallbacks fails attachment with IllegalStateException.
		if (!(activity instanceof ItemListCallbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (ItemListCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = defaultCallbacks;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", activatedPosition);
		}
	}
	
	private void selectPosition(int index){
		// Indexes outside 0 to 5 match no case and do nothing.
		switch (index) {
			case 0:
				RadioButton myButton = (RadioButton)getActivity().findViewById(R.id.rbMy);
				myButton.requestFocus();
				myButton.performClick();
				break;
			case 1:
				RadioButton orderedMtvButton = (RadioButton)getActivity().findViewById(R.id.rbOrderedMtv);
				orderedMtvButton.requestFocus();
				orderedMtvButton.performClick();
				break;
			case 2:
				RadioButton mtvRecommendButton = (RadioButton)getActivity().findViewById(R.id.rbMtvRecommend);
				// Positions 2 and 3 only focus and click when the itemPosition extra is 0 or
				// missing; itemPosition 1 with index 2 does nothing.
				if(getActivity().getIntent().getIntExtra("itemPosition", 0)==0){
					mtvRecommendButton.requestFocus();
					mtvRecommendButton.performClick();
				}
				break;
			case 3:
				RadioButton pyOrderButton = (RadioButton)getActivity().findViewById(R.id.rbPinyinOrder);
				if(getActivity().getIntent().getIntExtra("itemPosition", 0)==0){
					pyOrderButton.requestFocus();
					pyOrderButton.performClick();
				}
				break;
			case 4:
				RadioButton singerCategoryButton = (RadioButton)getActivity().findViewById(R.id.rbSingerCategory);
				singerCategoryButton.requestFocus();
				singerCategoryButton.performClick();
				break;
			case 5:
				RadioButton mtvCategoryButton = (RadioButton)getActivity().findViewById(R.id.rbMtvCategory);
				mtvCategoryButton.requestFocus();
				mtvCategoryButton.performClick();
				break;
		}
	}
	
	/**
	 * For indexes 0 to 5 the fragment must be attached, since selectPosition calls getActivity();
	 * the id sent is the decimal index, so 4 becomes "4", and 7 is still stored and reported as
	 * "7" with no button touched.
	 */
	public final void setActivatedPosition(int position) {
		selectPosition(position);
		activatedPosition = position;
		callbacks.onItemSelected("" + position);
	}
	
	/**
	 * Field initializers run before onActivityCreated, so this listener exists when it is set on
	 * the buttons.
	 */
	private android.view.View.OnFocusChangeListener focusChangeListener = new ItemListFocusListener(this);
}
