/*
 * Data binding mapper for the livesports module that binds none of its own layouts and only passes
 * other modules' mappers to the framework through collectDependencies. Both lookup tables,
 * tagRequiredIds and the nested registry map, are created empty and are not filled in this class,
 * so both getDataBinder methods return null and getLayoutId returns 0.
 */
package com.transsion.livesports;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        // Capacity 10 matches the ten mappers added below.
        ArrayList result = new ArrayList(10);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.avery.subtitle.DataBinderMapperImpl());
        result.add(new com.tn.lib.net.DataBinderMapperImpl());
        result.add(new com.tn.lib.thread.DataBinderMapperImpl());
        result.add(new com.transsion.ad.DataBinderMapperImpl());
        result.add(new com.transsion.base.image.DataBinderMapperImpl());
        result.add(new com.transsion.base.report.DataBinderMapperImpl());
        result.add(new com.transsion.baseui.utils.DataBinderMapperImpl());
        result.add(new com.transsion.player.DataBinderMapperImpl());
        result.add(new com.transsion.subtitle_download.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        {
            // SparseIntArray.get yields 0 for an absent layout id, so the tag check throws only
            // for a layout stored with a positive value.
            final int tag = tagRequiredIds.get(layoutId);
            if (tag > 0 && view.getTag() == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // A null tag and a name missing from the registry both give 0.
        if (tag == null) {
            return 0;
        }
        Integer tmpVal = (Integer) LayoutIdRegistry.idByName.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    private static abstract class LayoutIdRegistry {
        static final HashMap idByName = new HashMap(0);
    }
}
