package com.brimetix.littlesnail;

import android.databinding.DataBinderMapper;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(0);

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper is the only dependency, so its bindings are resolved alongside this
    // module's, which maps no layouts itself.
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
