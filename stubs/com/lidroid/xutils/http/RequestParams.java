// Stand-in for xUtils' RequestParams (com.lidroid.xutils), which no registry serves: the body fields of a
// request, in the order they were added; a File field makes the request multipart.
package com.lidroid.xutils.http;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    public final List<String[]> fields = new ArrayList<String[]>();
    public final List<Object[]> files = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        fields.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        files.add(new Object[]{name, file});
    }
}
