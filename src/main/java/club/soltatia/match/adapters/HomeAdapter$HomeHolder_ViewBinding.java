package club.soltatia.match.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import club.soltatia.match.R;

import t0.a_2;

public class HomeAdapter$HomeHolder_ViewBinding implements Unbinder {
  private HomeAdapter.HomeHolder target;

  public HomeAdapter$HomeHolder_ViewBinding(HomeAdapter.HomeHolder target, View source) {
    this.target = target;

    target.mImageThumb = a_2.d(source, R.id.image_thumb, "field 'mImageThumb'", ImageView.class);
    target.mTextNickname = a_2.d(source, R.id.text_nickname, "field 'mTextNickname'", TextView.class);
  }
}
