/*
 * Immutable settings value for a widget payload: an optional dark flag, an optional version, and
 * background and card opacities. The no-argument constructor leaves both optionals null and both
 * opacities at 1, and equality and hashing treat null as a value of its own.
 */
package app.widget;

import kotlin.jvm.internal.Intrinsics;

/** Metadados globais do payload do widget. */
public final class WidgetPayloadInfo {
    /**
     * Boxed so that null can mean not given; hashCode maps null to 0.
     */
    public final Boolean isDark;
    public final Long version;
    public final float bgOpacity;
    public final float cardOpacity;

    public WidgetPayloadInfo() {
        this(null, null, 1f, 1f);
    }

    public WidgetPayloadInfo(Boolean isDark, Long version, float bgOpacity, float cardOpacity) {
        this.isDark = isDark;
        this.version = version;
        this.bgOpacity = bgOpacity;
        this.cardOpacity = cardOpacity;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WidgetPayloadInfo)) {
            return false;
        }
        WidgetPayloadInfo other = (WidgetPayloadInfo) o;
        if (!Intrinsics.areEqual(isDark, other.isDark)) {
            return false;
        }
        if (!Intrinsics.areEqual(version, other.version)) {
            return false;
        }
        // Float.compare counts NaN equal to NaN and 0.0 unequal to -0.0, agreeing with
        // Float.hashCode below.
        if (Float.compare(bgOpacity, other.bgOpacity) != 0) {
            return false;
        }
        return Float.compare(cardOpacity, other.cardOpacity) == 0;
    }

    @Override
    public int hashCode() {
        int result = (isDark == null ? 0 : isDark.hashCode()) * 31;
        result = (result + (version != null ? version.hashCode() : 0)) * 31;
        result = (Float.hashCode(bgOpacity) + result) * 31;
        return Float.hashCode(cardOpacity) + result;
    }

    @Override
    public String toString() {
        return "WidgetPayloadInfo(isDark=" + isDark + ", version=" + version + ", bgOpacity=" + bgOpacity + ", cardOpacity=" + cardOpacity + ")";
    }
}
