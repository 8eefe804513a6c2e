/*
 * Stand-in for support-dynamic-animation's FloatPropertyCompat, which no registry serves here: the
 * float property that FlingAnimation reads and writes, with only the members MyImageView uses.
 */
package android.support.animation;

public abstract class FloatPropertyCompat<T> {
    public FloatPropertyCompat(String name) {
    }

    public abstract float getValue(T object);

    public abstract void setValue(T object, float value);
}
