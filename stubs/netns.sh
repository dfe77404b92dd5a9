#!/bin/bash
# The test LAN: network namespace kr-app (the remote, 10.77.0.2) and kr-player (the stand-in
# player, 10.77.0.1), joined by a veth pair. Safe to run again; needs root and iproute2.
set -e
ns() { ip netns list | grep -qw "$1" || ip netns add "$1"; }
ns kr-app
ns kr-player
if ! ip -n kr-app link show veth-app >/dev/null 2>&1; then
	ip -n kr-player link del veth-player 2>/dev/null || true
	ip link add veth-app netns kr-app type veth peer name veth-player netns kr-player
	ip -n kr-app addr add 10.77.0.2/24 dev veth-app
	ip -n kr-player addr add 10.77.0.1/24 dev veth-player
fi
ip -n kr-app link set lo up
ip -n kr-player link set lo up
ip -n kr-app link set veth-app up
ip -n kr-player link set veth-player up
# Without a default route the remote's broadcast hello fails: network unreachable.
ip -n kr-app route replace default dev veth-app
