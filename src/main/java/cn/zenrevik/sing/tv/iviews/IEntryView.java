/*
 * View contract whose one callback hands the view a background Bitmap.
 */
package cn.zenrevik.sing.tv.iviews;

import android.graphics.Bitmap;

public interface IEntryView extends IView {
	public void setBg(Bitmap bitmap);

}
