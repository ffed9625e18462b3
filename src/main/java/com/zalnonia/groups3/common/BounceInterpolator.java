/*
 * Animation interpolator that gives a bounce easing curve. The type passed to the constructor
 * chooses ease-in, ease-out or both.
 */
package com.zalnonia.groups3.common;

import android.view.animation.Interpolator;

public class BounceInterpolator implements Interpolator {
	private EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	public float getInterpolation(float time) {
		if (type == EasingType.Type.IN) {
			return in(time);
		} else if (type == EasingType.Type.OUT) {
			return out(time);
		} else if (type == EasingType.Type.INOUT) {
			return inout(time);
		}

		// A null or unknown type gives 0 for every time value.
		return 0;
	}

	/**
	 * Four parabolic arcs of shrinking height reaching 1 at time 1. For example, 0.2 gives
	 * 7.5625·0.04 = 0.3025, and 1.0 gives 7.5625·(1−2.625/2.75)² + 0.984375 = 1.
	 */
	private float out(float time) {
		if (time < (1 / 2.75)) {
			return 7.5625f * time * time;
		} else if (time < (2 / 2.75)) {
			return 7.5625f * (time -= (1.5 / 2.75)) * time + 0.75f;
		} else if (time < 2.5 / 2.75) {
			return 7.5625f * (time -= (2.25 / 2.75)) * time + 0.9375f;
		} else {
			return 7.5625f * (time -= (2.625 / 2.75)) * time+0.984375f;
		}
	}

	private float in(float time) {
		// The out curve mirrored in both axes, so the bounces come at the start.
		return 1 - out(1 - time);
	}

	private float inout(float time) {
		// The first half runs in() on doubled time scaled to 0–0.5, and the second half runs out()
		// shifted to 0.5–1.
		return time < 0.5f ? in(time * 2) * 0.5f : out(time * 2 - 1) * 0.5f + 0.5f;
	}

}
