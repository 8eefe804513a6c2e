/*
 * Stand-in for support-dynamic-animation's FlingAnimation, which no registry serves here: a small
 * working replacement with only the members MyImageView calls. Every frame, on the main thread, it
 * moves the property by its velocity; the velocity decays with the friction until a frame's move is
 * too small to see, or cancel() stops it.
 */
package android.support.animation;

import android.os.Handler;
import android.os.Looper;

public final class FlingAnimation {
    private static final long FRAME_MILLIS = 16;
    /** Pixels per second under which a frame moves less than half a pixel. */
    private static final float MIN_VELOCITY = 30;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object object;
    private final FloatPropertyCompat<Object> property;
    private float velocity;
    private float friction = 1;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (Math.abs(velocity) < MIN_VELOCITY) {
                return;
            }
            float seconds = FRAME_MILLIS / 1000f;
            property.setValue(object, property.getValue(object) + velocity * seconds);
            velocity *= (float) Math.exp(-friction * seconds);
            handler.postDelayed(this, FRAME_MILLIS);
        }
    };

    @SuppressWarnings("unchecked")
    public <K> FlingAnimation(K object, FloatPropertyCompat<K> property) {
        this.object = object;
        this.property = (FloatPropertyCompat<Object>) property;
    }

    public FlingAnimation setStartVelocity(float startVelocity) {
        velocity = startVelocity;
        return this;
    }

    public FlingAnimation setFriction(float friction) {
        this.friction = friction;
        return this;
    }

    public void start() {
        handler.removeCallbacks(frame);
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    public void cancel() {
        handler.removeCallbacks(frame);
    }
}
