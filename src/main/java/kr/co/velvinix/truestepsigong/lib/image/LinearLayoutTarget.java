/*
 * Glide target that turns a loaded Bitmap into a BitmapDrawable and sets it as the background of
 * the wrapped LinearLayout. The Context passed in supplies the Resources for that drawable, while
 * the base class sets placeholder, error and cleared drawables.
 */
package kr.co.velvinix.truestepsigong.lib.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

public class LinearLayoutTarget extends ViewGroupTarget<Bitmap> {
    private Context context = null;

    public LinearLayoutTarget(Context context, LinearLayout linearLayout) {
        super(linearLayout);
        this.context = context;
    }

    @Override
    protected void setResource(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        view.setBackground(drawable);
    }
}
