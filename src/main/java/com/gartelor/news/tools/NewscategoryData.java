/*
 * Declares an empty Application subclass that adds no behavior of its own.
 */
package com.gartelor.news.tools;

import android.app.Application;

public class NewscategoryData extends Application {
}
