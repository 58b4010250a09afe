package com.solvavel.navra_bayko_jokes;

/**
 * One promoted app: its name, its store link and its icon's address.
 */
public class CrossPromotion {
    public String name, link, img;

    public CrossPromotion(String name, String link, String img) {
        this.name = name;
        this.link = link;
        this.img = img;
    }
}
