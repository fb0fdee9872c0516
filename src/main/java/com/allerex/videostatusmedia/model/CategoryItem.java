/*
 * Serializable so one screen can hand it to another as an Intent extra, as CategoryDataActivity
 * reads it under "cat_info"; Gson fills the fields and there are no setters.
 */
package com.allerex.videostatusmedia.model;

import java.io.Serializable;

/**
 * A category, language tag, celebrity or custom category; all four share this shape.
 */
public class CategoryItem implements Serializable {

    private String id;
    private String category;
    private String image;

    public String getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getImage() {
        return image;
    }
}
