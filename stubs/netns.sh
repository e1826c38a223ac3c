#!/usr/bin/env bash
# Stand-in network for HAKOMetar (stubs/): two network namespaces joined by a veth pair, so
# that a measurement, which pings every address of its local /24, never reaches this
# machine's own network. Nothing is added outside the two namespaces but /etc/netns/<name>.
#   stubs/netns.sh up             make them (idempotent)
#   stubs/netns.sh server CMD...  run CMD in the server namespace (the stand-in, 10.231.0.1)
#   stubs/netns.sh client CMD...  run CMD in the client namespace (the program, 10.231.0.2)
#   stubs/netns.sh down           remove them
set -eu
S=hakometar-srv C=hakometar-cli
case "${1:-}" in
up)
	for ns in $S $C; do
		[ -e /var/run/netns/$ns ] || ip netns add $ns
		ip -n $ns link set lo up
	done
	ip -n $S link show veth-srv >/dev/null 2>&1 ||
		ip link add veth-srv netns $S type veth peer name veth-cli netns $C
	ip -n $S addr replace 10.231.0.1/24 dev veth-srv
	ip -n $C addr replace 10.231.0.2/24 dev veth-cli
	ip -n $S link set veth-srv up
	ip -n $C link set veth-cli up
	ip -n $C route replace default via 10.231.0.1
	ip netns exec $S sysctl -qw net.ipv4.ip_forward=0
	mkdir -p /etc/netns/$S /etc/netns/$C
	printf '127.0.0.1 localhost\n' > /etc/netns/$S/hosts
	printf 'nameserver 127.0.0.1\n' > /etc/netns/$S/resolv.conf
	printf '10.231.0.1 localhost\n' > /etc/netns/$C/hosts
	printf 'nameserver 10.231.0.1\n' > /etc/netns/$C/resolv.conf
	;;
server | client)
	ns=$S; [ "$1" = client ] && ns=$C
	shift
	exec ip netns exec $ns "$@"
	;;
down)
	for ns in $S $C; do
		[ -e /var/run/netns/$ns ] && ip netns del $ns
		rm -rf /etc/netns/$ns
	done
	;;
*)
	echo "usage: $0 up|down|server CMD...|client CMD..." >&2
	exit 2
	;;
esac
