/*
 * Moves one card image by a pixel offset. play shifts the view to its new spot at once. When
 * duration is nonzero, it also runs a translate animation that starts at the old spot and ends at
 * zero offset, so the card appears to slide there. The view is raised above its siblings first.
 */
package com.solrara.solitaire.util;

import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class GameAnimation {

    public final static int DEFAULT_DURATION = 200;
    public final static int DEFAULT_STAGNATION = 100;

    public int offsetX;
    public int offsetY;

    public int duration;
    /**
     * Not read by play; GameAnimationSet uses it as the delay before starting the next queued
     * animation.
     */
    public int stagnation;

    public ImageView imageView;

    public GameAnimation(ImageView imageView, int offsetX, int offsetY) {
        this(imageView, offsetX, offsetY, DEFAULT_DURATION, DEFAULT_STAGNATION);
    }

    public GameAnimation(ImageView imageView, int offsetX, int offsetY, int duration, int stagnation) {

        this.imageView = imageView;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.duration = duration;
        this.stagnation = stagnation;
    }


    /**
     * A duration of 0 means an instant move with no animation.
     */
    public void play() {
        if (duration != 0) {
            imageView.bringToFront();

            // For offsetX 30, the view jumps right by 30, and the animation draws it from 30 to
            // the left (its old spot) back to 0. Fill-after keeps it at the final position.
            TranslateAnimation translateAnimation = new TranslateAnimation(-offsetX, 0, -offsetY, 0);
            imageView.setX(imageView.getX() + offsetX);
            imageView.setY(imageView.getY() + offsetY);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(duration);
            imageView.startAnimation(translateAnimation);
        } else {
            imageView.bringToFront();
            imageView.setX(imageView.getX() + offsetX);
            imageView.setY(imageView.getY() + offsetY);
        }

    }
}
