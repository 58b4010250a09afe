package com.solvavel.navra_bayko_jokes;

public class Data {


    public String id, quote;
    public int type;

    /**
     * toString prints only the id; quote and type never appear in the output.
     */
    @Override
    public String toString() {
        return "Data{" +
                "id=" + id   +
                '}';
    }

    public Data(String id, String quote,int type) {
        this.id = id;
        this.quote = quote;
        this.type = type;
    }

    public String getId() {
        return id;
    }
    public int getType() {
        return type;
    }
    public void setId(String id)
    {
        this.id = id;
    }

}
