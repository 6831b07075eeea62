// Stand-in for the xmiles ad SDK (not served here): the reward data its pages pass to a container.
// No ad reward exists here, so it carries nothing.
package com.xmiles.sceneadsdk.extra_reward.data;

public class AdModuleExcitationBean {
}
