package com.dradatro.app.anyvpn.utils.proguard;

/** Marker: the implementing class is kept as it is by the shrinker. */
public interface IPublic {
}
