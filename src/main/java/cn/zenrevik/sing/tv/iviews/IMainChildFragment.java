/*
 * Marker contract that adds no methods; IView itself declares none.
 */
package cn.zenrevik.sing.tv.iviews;

public interface IMainChildFragment extends IView{
}
