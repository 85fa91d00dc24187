/*
 * Reuses BaseMtvAdapter for the song order list, holding a SongOrderPresenter and applying
 * setShowDelete(false) at construction.
 */
package cn.zenrevik.sing.adapter;

import android.content.Context;

import cn.zenrevik.sing.presenter.SongOrderPresenter;

public class SongOrderAdapter extends BaseMtvAdapter {
	private SongOrderPresenter presenter;	
	public SongOrderAdapter(Context context,SongOrderPresenter presenter) {
		super(context);
		this.presenter = presenter;
		setShowDelete(false);
	}


}
