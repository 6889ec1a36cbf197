// Stand-in for the outside LeadBolt ad network. Like every AdNetwork here it has no ad to show:
// never ready, no view.
package com.mivorio.dev86290.app221307;

public final class LeadBoltNetwork extends AdNetwork {
}
