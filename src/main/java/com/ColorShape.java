package com;

/** Shapes the colour picker can draw its colours as. */
public class ColorShape {
    /** The shape of one colour swatch. */
    public enum Shape { CIRCLE }
}
