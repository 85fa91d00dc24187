package cn.zenrevik.sing.tv.bean;

import java.io.Serializable;

/**
 * A singer of the singer lists: id, picture and name.
 */
public class ImageObject implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String pic;
    public String name;
}
