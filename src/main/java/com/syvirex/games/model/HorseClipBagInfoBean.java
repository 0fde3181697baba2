/*
 * Reply object with a status integer, a jClient integer and a url string, mapped through its
 * getter and setter pairs. The Integer fields let an absent value stay null instead of becoming
 * zero.
 */
package com.syvirex.games.model;

public class HorseClipBagInfoBean {

    private Integer status;
    private Integer jClient;
    private String url;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getjClient() {
        return jClient;
    }

    public void setjClient(Integer jClient) {
        this.jClient = jClient;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
