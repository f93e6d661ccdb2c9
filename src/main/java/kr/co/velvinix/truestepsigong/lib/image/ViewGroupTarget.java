package kr.co.velvinix.truestepsigong.lib.image;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ViewTarget;

// Glide target that shows drawables as the background of a ViewGroup.
public abstract class ViewGroupTarget<Z> extends ViewTarget<ViewGroup, Z> implements GlideAnimation.ViewAdapter {

    public ViewGroupTarget(ViewGroup view) {
        super(view);
    }

    /**
     * Glide reads this as the starting drawable when it runs a transition.
     */
    @Override
    public Drawable getCurrentDrawable() {
        return view.getBackground();
    }

    @Override
    public void setDrawable(Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * Placeholder, error and cleared drawables all go into the background. A null drawable removes
     * the background.
     */
    @Override
    public void onLoadStarted(Drawable drawable) {
        view.setBackground(drawable);
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        view.setBackground(errorDrawable);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onLoadCleared(Drawable placeholder) {
        view.setBackground(placeholder);
    }

    /**
     * The animation argument is ignored, so the resource is always set at once with no transition.
     */
    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> glideAnimation) {
        setResource(resource);
    }

    /**
     * Subclasses should implement this method to put the loaded resource
     * onto the {@link ViewGroup}.
     *
     * @param resource The loaded resource to display in the view.
     */
    protected abstract void setResource(Z resource);
}
