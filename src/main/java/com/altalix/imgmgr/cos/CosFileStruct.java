/*
 * Groups cloud storage files and directories in two public lists, which start empty so callers can
 * add without null checks.
 */
package com.altalix.imgmgr.cos;

import com.tencent.cos.bean.CosDirectory;
import com.tencent.cos.bean.CosFile;

import java.util.ArrayList;
import java.util.List;

public class CosFileStruct{
  public List<CosFile> fileList;//云服务器存储file
  public List<CosDirectory> dirList;//云服务器操作dir

  public CosFileStruct(){
    fileList = new ArrayList<CosFile>();
    dirList = new ArrayList<CosDirectory>();
  }
}
