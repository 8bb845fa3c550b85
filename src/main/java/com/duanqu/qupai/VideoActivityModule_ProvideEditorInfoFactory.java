/*
 * Dagger factory that supplies an EditorCreateInfo by delegating each get() to the held
 * VideoActivityModule's provideEditorInfo(). A null result becomes a NullPointerException instead
 * of reaching the caller, and create() wraps a module in a new factory.
 */
package com.duanqu.qupai;

import com.duanqu.qupai.recorder.EditorCreateInfo;

import dagger.internal.Factory;

public final class VideoActivityModule_ProvideEditorInfoFactory
    implements Factory<EditorCreateInfo> {
  private final VideoActivityModule module;

  public VideoActivityModule_ProvideEditorInfoFactory(VideoActivityModule module) {  
    assert module != null;
    this.module = module;
  }

  @Override
  public EditorCreateInfo get() {  
    EditorCreateInfo provided = module.provideEditorInfo();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<EditorCreateInfo> create(VideoActivityModule module) {  
    return new VideoActivityModule_ProvideEditorInfoFactory(module);
  }
}
