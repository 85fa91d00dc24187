/*
 * Drives a TV app's left-hand navigation of six radio buttons and reports which content pane the
 * hosting activity should show. The activity must implement FragmentSwitchListener; it receives a
 * string index "0" to "5" whenever a pane is chosen, and the fragment falls back to a static
 * placeholder listener once detached. The buttons are looked up in the activity's view hierarchy
 * after the activity is created, and a default button is picked there. The fragment is registered
 * on the default EventBus from onCreate until onDestroy so that bus messages can pull focus back
 * to that default.
 */
package cn.zenrevik.sing.tv.view.fragment;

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
import cn.zenrevik.sing.tv.context.MainApplication;

import de.greenrobot.event.EventBus;

public class ItemListFragment extends Fragment {
	/**
	 * Starts on the shared placeholder so callbacks made before onAttach or after onDetach never
	 * reach a missing or old activity.
	 */
	private FragmentSwitchListener callbacks = dummyCallbacks;
	private static FragmentSwitchListener dummyCallbacks = new DummyCallbacks();
	/**
	 * Only activatePosition changes this, so onSaveInstanceState writes nothing until a position
	 * has been activated through it.
	 */
	private int activatedPosition = ListView.INVALID_POSITION;

	RadioButton orderedMtvButton;
	RadioButton pinyinOrderButton;
	RadioButton mtvRecommendButton;
	RadioButton mtvCategoryButton;
	RadioButton singerCategoryButton;
	private RadioButton moreButton;
 
	RadioButton defaultButton;
	String selectedTag;
	ScrollView navigationScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
	}

	/**
	 * Only a message whose what is 1025 acts. It relies on bindViews having set defaultButton, so
	 * it is meant to arrive after onActivityCreated.
	 */
	public void onEvent(Message msg) {
		switch (msg.what) {
		case 1025:
			// move focus back to the navigation
			defaultButton.requestFocus();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root gets no layout params from the container.
		return View.inflate(getActivity(),
				R.layout.item_list_activated_fragment, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		bindViews();
	}

	/**
	 * Buttons are found through getActivity() rather than the fragment's own view, so the inflated
	 * layout must already be attached to the activity when onActivityCreated runs.
	 */
	private void bindViews() {
		navigationScrollView = (ScrollView) getActivity().findViewById(
				R.id.navigationScrollView);
		orderedMtvButton = (RadioButton) getActivity().findViewById(
				R.id.rbOrderedMtv);
		orderedMtvButton.setOnFocusChangeListener(focusChangeListener);
		pinyinOrderButton = (RadioButton) getActivity().findViewById(
				R.id.rbPinyinOrder);
		pinyinOrderButton.setOnFocusChangeListener(focusChangeListener);
		mtvRecommendButton = (RadioButton) getActivity().findViewById(
				R.id.rbMtvRecommend);
		mtvRecommendButton.setOnFocusChangeListener(focusChangeListener);
		mtvCategoryButton = (RadioButton) getActivity().findViewById(
				R.id.rbMtvCategory);
		mtvCategoryButton.setOnFocusChangeListener(focusChangeListener);
		singerCategoryButton = (RadioButton) getActivity().findViewById(
				R.id.rbSingerCategory);
		singerCategoryButton.setOnFocusChangeListener(focusChangeListener);
		moreButton = (RadioButton) getActivity().findViewById(
				R.id.rbMore);
		moreButton.setOnFocusChangeListener(focusChangeListener);

		if (MainApplication.k) {
			// Case 2 shares the default branch, so any value outside 0 to 4 selects the recommend
			// button, for example 7 gives mtvRecommendButton.
			switch (MainApplication.e_3) {
			case 0:
				defaultButton = orderedMtvButton;
				break;
			case 1:
				defaultButton = pinyinOrderButton;
				break;
			case 2:
			default:
				defaultButton = mtvRecommendButton;
				break;
			case 3:
				defaultButton = mtvCategoryButton;
				break;
			case 4:
				defaultButton = singerCategoryButton;
				break;
			}
		} else {
			defaultButton = mtvRecommendButton;
		}
		// The tag is cast to String, so each button's tag in the layout must be a string or null.
		selectedTag = (String) defaultButton.getTag();

	}

	final void selectOrderedMtv() {
		// The listener is told first, with the same index activateByPosition uses, and the click
		// follows.
		callbacks.onFragmentSwitch("0");
		orderedMtvButton.performClick();
	}

	final void selectPinyinOrder() {
		callbacks.onFragmentSwitch("1");
		pinyinOrderButton.performClick();
	}

	final void selectMtvRecommend() {
		callbacks.onFragmentSwitch("2");
		mtvRecommendButton.performClick();
	}

	final void selectMtvCategory() {
		callbacks.onFragmentSwitch("3");
		mtvCategoryButton.performClick();
	}

	final void selectSingerCategory() {
		callbacks.onFragmentSwitch("4");
		singerCategoryButton.performClick();
	}
	
	final void selectMore() {
		callbacks.onFragmentSwitch("5");
		moreButton.performClick();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restores only a position that onSaveInstanceState stored, which happens only when one
		// was activated.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("activated_position")) {
			activateByPosition(savedInstanceState
					.getInt("activated_position"));
		}
		 
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast at attach time so a host lacking the callbacks is caught before any switch is
		// reported.
		if (!(activity instanceof FragmentSwitchListener)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		callbacks = (FragmentSwitchListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the reference to the detaching activity so later switches go to the placeholder.
		callbacks = dummyCallbacks;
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

	private void activateByPosition(int position) {

		switch (position) {
		case 0:
			final RadioButton rbOrderedMtv = (RadioButton) getActivity()
					.findViewById(R.id.rbOrderedMtv);
			rbOrderedMtv.requestFocus();
			rbOrderedMtv.performClick();
			break;
		case 1:
			final RadioButton rbPinyinOrder = (RadioButton) getActivity()
					.findViewById(R.id.rbPinyinOrder);
			rbPinyinOrder.requestFocus();
			rbPinyinOrder.performClick();
			break;
		case 2:
			final RadioButton rbMtvRecommend = (RadioButton) getActivity()
					.findViewById(R.id.rbMtvRecommend);
			// Positions 2 to 4 only focus and click when the launching intent's itemPosition extra
			// is 0 or absent, since the default is 0.
			if (getActivity().getIntent().getIntExtra(
					"itemPosition", 0) == 0) {
				rbMtvRecommend.requestFocus();
				rbMtvRecommend.performClick();
			}
			break;
		case 3:
			final RadioButton rbMtvCategory = (RadioButton) getActivity()
					.findViewById(R.id.rbMtvCategory);
			if (getActivity().getIntent().getIntExtra(
					"itemPosition", 0) == 0) {
				rbMtvCategory.requestFocus();
				rbMtvCategory.performClick();
			}
			break;
		case 4:
			final RadioButton rbSingerCategory = (RadioButton) getActivity()
					.findViewById(R.id.rbSingerCategory);
			if (getActivity().getIntent().getIntExtra(
					"itemPosition", 0) == 0) {
				rbSingerCategory.requestFocus();
				rbSingerCategory.performClick();
			}
			break;
			case 5:
			final RadioButton rbMore = (RadioButton) getActivity()
					.findViewById(R.id.rbMore);
			rbMore.requestFocus();
			rbMore.performClick();
		default:
			break;
		}

	}

	/**
	 * Records the position and reports it as text, for example 3 becomes "3", after the button has
	 * been activated.
	 */
	public void activatePosition(int position) {
		activateByPosition(position);
		activatedPosition = position;
		callbacks.onFragmentSwitch(position + "");
	}

	/**
	 * Field initializers run when the fragment is constructed, so this one handler already exists
	 * when bindViews gives it to all six buttons.
	 */
	private View.OnFocusChangeListener focusChangeListener = new FocusChangeHandler(
			this);

}
