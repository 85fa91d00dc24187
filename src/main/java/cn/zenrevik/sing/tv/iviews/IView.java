package cn.zenrevik.sing.tv.iviews;

/**
 * view顶层，抽象作用
 */
public interface IView {
}
