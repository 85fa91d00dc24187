package cn.zenrevik.sing.tv.bean;

import java.util.List;

/**
 * One page of a list the server or the database pages.
 */
public class PagedData<T> {
    public int total;
    public int page;
    public List<T> data;
}
