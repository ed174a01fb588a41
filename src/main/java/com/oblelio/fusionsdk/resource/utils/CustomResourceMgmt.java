package com.oblelio.fusionsdk.resource.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds the SDK's resources by name in the package of the context it was given, so that they
 * resolve wherever the host app has merged them.
 */
public class CustomResourceMgmt {
    private Context _context;

    private CustomResourceMgmt(Context context) {
        _context = context;
    }

    public static CustomResourceMgmt getInstance(Context context) {
        return new CustomResourceMgmt(context);
    }

    public View getLayout(String layoutName) {
        int layoutId = _context.getResources().getIdentifier(layoutName, "layout",
                _context.getPackageName());
        return LayoutInflater.from(_context).inflate(layoutId, null);
    }
}
