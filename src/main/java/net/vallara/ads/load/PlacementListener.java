package net.vallara.ads.load;

/**
 * What a PlacementController is created for.
 */
interface PlacementListener {
}
