/*
 * Static holder; the field stays null until some caller assigns it.
 */
package com.valvodex.app.entity;

import com.valvodex.app.ui.MainActivity;

/**
 * 保存MainActivity的静态引用，供各个页面类使用。
 */
public class Virginia {
    public static MainActivity  mainActivity;
}
