/*
 * Keeps a D-pad "activated" highlight on one child of the selected ListView row, moved left and
 * right through the given child ids, and routes row clicks to that child. The constructor installs
 * its own selected, key, click and focus listeners on the list, and each of these also calls the
 * matching external listener when one is set. The shared state is the selected row (parentView),
 * the chosen column (currentIndex) and the highlighted child (currentView). Nothing is highlighted
 * until onItemSelected has supplied a row.
 */
package cn.zenrevik.sing.utils;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListView;

public class ListViewSelector {

	private ListView listView;
	private OnItemSelectedListener externalItemSelectedListener;
	private OnItemClickListener externalItemClickListener;
	private OnFocusChangeListener externalFocusListener;
	/**
	 * -1 means no column chosen yet; gaining focus or pressing a key first sets it to 0.
	 */
	private int currentIndex = -1;

	private View currentView = null;
	/**
	 * Row position from the last onItemSelected; the click handler compares it to tell whether the
	 * highlighted child lies in the clicked row.
	 */
	private int selectedPosition;
	private View parentView = null;
	private int[] indices = new int[0];

	/**
	 * indices: ids of the views inside each row that are cycled with the left/right keys
	 * */
	public ListViewSelector(ListView container, int[] indices) {
		this.listView = container;
		this.indices = indices;
		container.setOnItemSelectedListener(internalSelectedListener);
		container.setOnKeyListener(keyListener);
		container.setOnItemClickListener(internalClickListener);
		// Losing focus only deactivates the child and keeps currentIndex, so regaining focus
		// restores the same column.
		container.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (externalFocusListener != null) {
					externalFocusListener.onFocusChange(v, hasFocus);
				}
				if (hasFocus) {
					if (currentIndex == -1) {
						currentIndex = 0;
					}
					selectItem(currentIndex);
				} else {
					if (currentView != null) {
						currentView.setActivated(false);
					}
				}
			}
		});
	}

	public void setItemSelectedListener(OnItemSelectedListener listener) {
		this.externalItemSelectedListener = listener;
	}

	public void setFocusChangeListener(OnFocusChangeListener listener) {
		this.externalFocusListener = listener;
	}

	public void setItemClickListener(OnItemClickListener listener) {
		this.externalItemClickListener = listener;
	}

	public void selectItem(int indexInIndices) {
		// Passing indices.length lets the search try each id at most once.
		selectItem(indexInIndices, indices.length);
	}

	/**
	 * Tries at most triesLeft indices, so a row whose children are all hidden ends the search.
	 */
	private void selectItem(int indexInIndices, int triesLeft) {
		if (indexInIndices == -1 || parentView == null) {
			return;
		}
		if (currentView != null) {
			currentView.setActivated(false);
		}
		currentIndex = indexInIndices;
		currentView = parentView.findViewById(indices[currentIndex]);
		// A hidden child moves the search forward with wrap-around. For example, with 3 ids,
		// pressing left from 2 gives 1; if 1 is hidden, (1+1)%3 lands back on 2. A null lookup
		// activates nothing and does not skip.
		if (currentView != null && currentView.getVisibility() != View.VISIBLE) {
			if (triesLeft > 1) {
				selectItem((indexInIndices + 1) % indices.length, triesLeft - 1);
			}
		} else if (currentView != null) {
			currentView.setActivated(true);
		}
	}

	private OnItemSelectedListener internalSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (externalItemSelectedListener != null) {
				externalItemSelectedListener.onItemSelected(parent, view, position, id);
			}
			// Setting the new row and then re-applying currentIndex keeps the same column when
			// moving up or down; selectItem first deactivates the old row's child.
			parentView = view;
			selectedPosition = position;
			selectItem(currentIndex);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			if (externalItemSelectedListener != null) {
				externalItemSelectedListener.onNothingSelected(parent);
			}
		}
	};

	private OnKeyListener keyListener = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			int next = -1;
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (currentIndex == -1) {
					currentIndex = 0;
				}
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					next = currentIndex - 1;
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					next = currentIndex + 1;
					break;
				}
				// Left at 0 gives -1 and right at the last id gives indices.length; returning
				// false hands the key back to the ListView.
				if (next >= 0 && next < indices.length) {
					selectItem(next);
					return true;
				}
			}
			return false;
		}
	};

	private OnItemClickListener internalClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A click on the row that holds the visible highlighted child clicks that child;
			// otherwise the external listener gets the row click.
			if (currentView != null && selectedPosition == position
					&& currentView.getVisibility() == View.VISIBLE) {
				currentView.performClick();
			} else if (externalItemClickListener != null) {
				externalItemClickListener.onItemClick(parent, view, position, id);
			}
		}
	};
}
