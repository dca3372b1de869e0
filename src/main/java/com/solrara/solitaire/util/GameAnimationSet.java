/*
 * Queues card animations and plays them through a shared Handler. A run either steps through the
 * queue on a timer or plays one item per call. When a run finds the queue empty, it fires a
 * one-shot after callback. isMoving tells callers a run is in progress, and a lock flag can freeze
 * that value. Callers push animations, optionally register an after callback, and then start a
 * run.
 */
package com.solrara.solitaire.util;

import android.os.Handler;

import java.util.LinkedList;

public class GameAnimationSet {

    public static interface GameAnimationAfter {
        public void after();
    }

    /**
     * Static, so every set shares one Handler, bound to the Looper of the thread that first loads
     * this class.
     */
    private static Handler handler = new Handler();

    private boolean isMoving = false;
    /**
     * While true, setIsMoving is ignored, so isMoving keeps the value setLockIsMoving gave it.
     */
    private boolean lockIsMoving = false;

    private GameAnimationAfter gameAnimationAfter = null;

    private LinkedList<GameAnimation> gameAnimations = new LinkedList<>();

    /**
     * Waits delay milliseconds before starting a series with the default timings.
     */
    public void startSeriesAnimationWithDelay(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startSeriesAnimation();
            }
        }, delay);
    }

    public void startSeriesAnimation() {
        startSeriesAnimation(GameAnimation.DEFAULT_DURATION, GameAnimation.DEFAULT_STAGNATION);
    }

    /**
     * Plays queued animations in order and starts each one stagnation ms after the previous one
     * started, not after it ends. isMoving stays true until the queue is empty. Then the after
     * callback is cleared and runs once, so it may register the next one.
     */
    public void startSeriesAnimation(final int duration, final int stagnation) {

        setIsMoving(true);
        if (gameAnimations.isEmpty()) {
            setIsMoving(false);
            if (gameAnimationAfter != null) {
                GameAnimationAfter after = gameAnimationAfter;
                gameAnimationAfter = null;
                after.after();
            }
        } else {
            GameAnimation gameAnimation = gameAnimations.removeFirst();
            // Animations built with duration 0 stay instant; the others take the series duration
            // and stagnation, overwriting their own.
            if (gameAnimation.duration != 0) {
                gameAnimation.duration = duration;
                gameAnimation.stagnation = stagnation;
            }
            // Zero stagnation plays the item and recurses at once, so a run of instant moves
            // finishes within one call stack.
            if (gameAnimation.stagnation == 0) {
                gameAnimation.play();
                startSeriesAnimation(duration, stagnation);
            } else {
                // The next step is posted before play, so its timer starts with this animation.
                // With duration 200 and stagnation 100, consecutive cards overlap by 100 ms.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startSeriesAnimation(duration, stagnation);
                    }
                }, gameAnimation.stagnation);
                gameAnimation.play();
            }
        }

    }

    public void startAnimation() {
        startAnimation(GameAnimation.DEFAULT_DURATION);
    }

    /**
     * Plays only the head of the queue and clears isMoving after its duration. The remaining items
     * wait for further calls. The after callback fires only on a call that finds the queue empty.
     */
    public void startAnimation(final int duration) {

        setIsMoving(true);
        if (gameAnimations.isEmpty()) {
            setIsMoving(false);
            if (gameAnimationAfter != null) {
                GameAnimationAfter after = gameAnimationAfter;
                gameAnimationAfter = null;
                after.after();
            }
        } else {
            GameAnimation gameAnimation = gameAnimations.removeFirst();
            gameAnimation.duration = duration;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setIsMoving(false);
                }
            }, gameAnimation.duration);
            gameAnimation.play();
        }
    }

    public void push(GameAnimation gameAnimation) {
        gameAnimations.addLast(gameAnimation);
    }

    /**
     * Synchronized together with the setters, so reads see the latest flag.
     */
    public synchronized boolean isMoving() {
        return isMoving;
    }

    public synchronized void setIsMoving(boolean isMoving) {
        if (!lockIsMoving) {
            this.isMoving = isMoving;
        }
    }

    public boolean isLockIsMoving() {
        return lockIsMoving;
    }

    /**
     * Locking forces isMoving true and unlocking forces it false, whatever the queue is doing.
     */
    public synchronized void setLockIsMoving(boolean lockIsMoving) {
        this.lockIsMoving = lockIsMoving;
        this.isMoving = lockIsMoving;
    }

    /**
     * Returns the live queue, so changes the caller makes affect the next run.
     */
    public LinkedList<GameAnimation> getGameAnimations() {
        return gameAnimations;
    }

    public void setGameAnimations(LinkedList<GameAnimation> gameAnimations) {
        this.gameAnimations = gameAnimations;
    }

    public void setGameAnimationAfter(GameAnimationAfter gameAnimationAfter) {
        this.gameAnimationAfter = gameAnimationAfter;
    }

}
