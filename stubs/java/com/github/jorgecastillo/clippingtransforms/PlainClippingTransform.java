// Replaces PlainClippingTransform of the fillableloaders library (com.github.jorgecastillo), which no registry serves.
package com.github.jorgecastillo.clippingtransforms;

/** The plain fill shape of a FillableLoader: a level rising straight up. */
public class PlainClippingTransform {
}
