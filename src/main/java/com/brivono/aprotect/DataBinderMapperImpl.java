package com.brivono.aprotect;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import unnamed.DataBinderMapperBase;

public class DataBinderMapperImpl extends DataBinderMapperBase {
  static {
    new SparseIntArray(0);
  }

  @Override
  public List<DataBinderMapperBase> collectDependencies() {
    // Two entries, one per library mapper, so the initial capacity matches exactly.
    ArrayList<DataBinderMapperBase> list = new ArrayList<>(2);
    list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    list.add(new com.chad.library.DataBinderMapperImpl());
    return list;
  }
}
