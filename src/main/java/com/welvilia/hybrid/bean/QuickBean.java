package com.welvilia.hybrid.bean;

import java.io.Serializable;

/**
 * What QuickWebLoader opens: the page url, pageStyle 1 for a title bar (any other value fills the
 * screen) and isShowClose 1 for its close button.
 */
public class QuickBean implements Serializable {

    public String url;
    public int pageStyle;
    public int isShowClose;

    public QuickBean(String url) {
        this.url = url;
    }
}
