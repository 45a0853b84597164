package com.ad.adcaffe.Model;

import java.util.List;

/**
 * The bid part of the ad server's answer: its id and one entry per impression.
 */
public class AdResponse {
    private String id;
    private List<ResponseImp> imp;

    public String getId() {
        return id;
    }

    public List<ResponseImp> getImp() {
        return imp;
    }
}
