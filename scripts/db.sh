#!/usr/bin/env bash
# The project's own MariaDB instance: installs Debian's mariadb-server when mariadbd is missing,
# initialises its own data directory once, starts the server on 127.0.0.1:3307 when it is not
# running, and creates a database loaded with src/main/resources/schema.sql.
#   bash scripts/db.sh [database] [fresh]
# The database defaults to dy_base and keeps its data; "fresh" drops and reloads it (the tests').
set -euo pipefail
cd "$(dirname "$0")/.."
DB=${1:-dy_base}
PORT=${DB_PORT:-3307}
DIR=$PWD/data/mariadb
SOCK=$DIR/mariadb.sock
PATH=$PATH:/usr/sbin
if ! command -v mariadbd >/dev/null; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -qq && apt-get install -y -qq mariadb-server >/dev/null
fi
OPTS=(--no-defaults --user=root --datadir="$DIR/db" --lower-case-table-names=1)
if [ ! -d "$DIR/db/mysql" ]; then
	mkdir -p "$DIR"
	mariadb-install-db "${OPTS[@]}" --auth-root-authentication-method=normal --skip-test-db >"$DIR/install.log"
fi
if ! mariadb-admin --no-defaults -uroot -S "$SOCK" ping >/dev/null 2>&1; then
	nohup mariadbd "${OPTS[@]}" --socket="$SOCK" --port="$PORT" --bind-address=127.0.0.1 \
		--character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci \
		--pid-file="$DIR/mariadb.pid" --log-error="$DIR/error.log" >/dev/null 2>&1 &
	for i in $(seq 60); do
		mariadb-admin --no-defaults -uroot -S "$SOCK" ping >/dev/null 2>&1 && break
		sleep 1
	done
fi
sql() { mariadb --no-defaults -uroot -S "$SOCK" "$@"; }
sql -e "CREATE USER IF NOT EXISTS 'dy_base'@'localhost' IDENTIFIED BY 'dy_base';
	CREATE USER IF NOT EXISTS 'dy_base'@'127.0.0.1' IDENTIFIED BY 'dy_base';
	GRANT ALL ON *.* TO 'dy_base'@'localhost'; GRANT ALL ON *.* TO 'dy_base'@'127.0.0.1';"
[ "${2:-}" = fresh ] && sql -e "DROP DATABASE IF EXISTS \`$DB\`"
if [ -z "$(sql -N -e "SHOW DATABASES LIKE '$DB'")" ]; then
	sql -e "CREATE DATABASE \`$DB\` CHARACTER SET utf8mb4"
	sql "$DB" < src/main/resources/schema.sql
fi
echo "MariaDB on 127.0.0.1:$PORT, database $DB ready"
