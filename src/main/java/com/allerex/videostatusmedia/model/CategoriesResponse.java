/*
 * Read-only holder that Gson fills from matching JSON keys; success stays a string, and any group
 * missing from the answer is null.
 */
package com.allerex.videostatusmedia.model;

import java.util.List;

/**
 * The category_list.php answer: the four groups of the category screen.
 */
public class CategoriesResponse {

    private String success;
    private List<CategoryItem> categories;
    private List<CategoryItem> languages;
    private List<CategoryItem> celebrities;
    private List<CategoryItem> customs;

    public String getSuccess() {
        return success;
    }

    public List<CategoryItem> getCategories() {
        return categories;
    }

    public List<CategoryItem> getLanguages() {
        return languages;
    }

    public List<CategoryItem> getCelebrities() {
        return celebrities;
    }

    public List<CategoryItem> getCustoms() {
        return customs;
    }
}
