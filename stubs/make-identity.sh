#!/bin/sh
# Makes a test grid identity for trying Search and Run with the stand-ins: a
# small CA, and a user certificate that it signs, whose key is encrypted with
# a pass phrase. Nothing here is a real grid identity.
# Usage: sh stubs/make-identity.sh PASS_PHRASE [FOLDER, default ~/.globus]
set -e
PASS=$1
DIR=${2:-$HOME/.globus}
SUBJECT="/O=Grid/OU=Test"
mkdir -p "$DIR/certificates"
T=$(mktemp -d)
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "$SUBJECT/CN=Test CA" \
    -keyout "$T/ca.key" -out "$T/ca.pem" 2>/dev/null
openssl req -newkey rsa:2048 -nodes -subj "$SUBJECT/CN=Test User" \
    -keyout "$T/user.key" -out "$T/user.csr" 2>/dev/null
openssl x509 -req -days 365 -in "$T/user.csr" -CA "$T/ca.pem" -CAkey "$T/ca.key" \
    -CAcreateserial -out "$DIR/usercert.pem" 2>/dev/null
rm -f "$DIR/userkey.pem"
openssl rsa -traditional -des3 -passout "pass:$PASS" -in "$T/user.key" -out "$DIR/userkey.pem" 2>/dev/null
chmod 600 "$DIR/userkey.pem"
HASH=$(openssl x509 -subject_hash_old -noout -in "$T/ca.pem")
cp "$T/ca.pem" "$DIR/certificates/$HASH.0"
cat > "$DIR/certificates/$HASH.signing_policy" <<POLICY
access_id_CA X509 '$SUBJECT/CN=Test CA'
pos_rights globus CA:sign
cond_subjects globus '"$SUBJECT/*"'
POLICY
rm -r "$T"
