package com.solvavel.navra_bayko_jokes;

public class Data {


    public String id, quote;
    public int like;

    /**
     * toString prints only the id; quote and like never appear in the output.
     */
    @Override
    public String toString() {
        return "Data{" +
                "id=" + id   +
                '}';
    }

    public Data(String id, String quote,int like) {
        this.id = id;
        this.quote = quote;
        this.like = like;
    }

    public String getId() {
        return id;
    }
    public int getLike() {
        return like;
    }
    public void setId(String id)
    {
        this.id = id;
    }

}
