/*
 * A mutable category entry with an id, a name, an image, a numeric priority and a show-in-app
 * flag. The constructor sets all five at once, and the setters change them one by one.
 */
package com.solvavel.navra_bayko_jokes.pojo;

public class KattaCategory {
    private String id;
    private String name;
    private String img;
    /**
     * setpriority and showinapp are primitive int and boolean, so unlike the String fields they
     * are never null.
     */
    private int setpriority;
    private boolean showinapp;

    public boolean isShowinapp() {
        return showinapp;
    }

    public void setShowinapp(boolean showinapp) {
        this.showinapp = showinapp;
    }

    public int getSetpriority() {
        return setpriority;
    }

    public void setSetpriority(int setpriority) {
        this.setpriority = setpriority;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }


    @Override
    public String toString() {
        // Labels id as "cat" and quotes the priority and flag as if they were strings, for example
        // KattaCategory{cat=7, name='Fun', img='x', setpriority='2', showinapp='true'}.
        return "KattaCategory{" +
                "cat=" + id +
                ", name='" + name + '\'' +
                ", img='" + img + '\'' +
                ", setpriority='" + setpriority + '\'' +
                ", showinapp='" + showinapp + '\'' +
                '}';
    }

    public KattaCategory(String id, String name, String img, int setpriority, boolean showinapp) {

        this.id = id;
        this.name = name;
        this.img = img;
        this.setpriority = setpriority;
        this.showinapp = showinapp;
    }
}
