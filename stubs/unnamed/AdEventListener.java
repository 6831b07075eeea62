package unnamed;

/*
 * The ad SDK's listener adapter under the first commit's name unnamed.ene \/ unnamed.AdEventListener; same stand-in as
 * SimpleAdListener (the ad SDK is not available, see the README).
 */
public abstract class AdEventListener extends SimpleAdListener {
}
