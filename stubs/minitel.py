#!/usr/bin/env python3
# Stand-in for the Minitel terminal and its two modems, which can't be had off the Raspberry Pi.
# It makes two pseudo-terminals and links them at the paths that config.properties gives for
# modemTransmission1200 and modemReception75. What the server sends on the 1200-baud line is
# shown on standard output (printable characters as they are, other bytes as <hex>). Each line of
# standard input is typed on the 75-baud line: a Minitel function key by its name, any other
# line as its characters. It carries bytes and nothing else.
#
# Usage: python3 stubs/minitel.py [path/to/config.properties]
import os
import select
import signal
import sys
import time
import tty

TOUCHES = {
	"Envoi": b"\x13\x41", "Retour": b"\x13\x42", "Repetition": b"\x13\x43",
	"Guide": b"\x13\x44", "Annulation": b"\x13\x45", "Sommaire": b"\x13\x46",
	"Correction": b"\x13\x47", "Suite": b"\x13\x48", "ConnexionFin": b"\x13\x49",
}
PAS_75_BAUDS = 0.13   # un octet à 75 bauds (7 bits, parité, start et stop)
SILENCE = 1.0         # le serveur a fini d'afficher sa page


def lire_config(chemin):
	config = {}
	with open(chemin, encoding="utf-8") as fichier:
		for ligne in fichier:
			ligne = ligne.strip()
			if ligne and not ligne.startswith("#") and "=" in ligne:
				cle, valeur = ligne.split("=", 1)
				config[cle.strip()] = valeur.strip()
	return config


def ouvrir_ligne(lien):
	maitre, esclave = os.openpty()
	tty.setraw(esclave)
	os.makedirs(os.path.dirname(os.path.abspath(lien)), exist_ok=True)
	if os.path.lexists(lien):
		os.remove(lien)
	os.symlink(os.ttyname(esclave), lien)
	return maitre, esclave


def afficher(donnees):
	texte = "".join(chr(o) if 0x20 <= o < 0x7f else "<%02x>" % o for o in donnees)
	sys.stdout.write(texte)
	sys.stdout.flush()


def main():
	config = lire_config(sys.argv[1] if len(sys.argv) > 1 else "config.properties")
	liens = [config["modemTransmission1200"], config["modemReception75"]]
	maitre1200, esclave1200 = ouvrir_ligne(liens[0])
	maitre75, esclave75 = ouvrir_ligne(liens[1])

	def fin(*_):
		for lien in liens:
			if os.path.islink(lien):
				os.remove(lien)
		sys.exit(0)

	signal.signal(signal.SIGTERM, fin)
	signal.signal(signal.SIGINT, fin)

	entree = sys.stdin.fileno()
	lignes = []
	tampon = b""
	dernier_envoi_serveur = None  # rien n'est tapé avant la première page
	a_taper = b""
	while True:
		lecteurs = [maitre1200, maitre75] + ([entree] if entree is not None else [])
		prets, _, _ = select.select(lecteurs, [], [], PAS_75_BAUDS)
		if maitre1200 in prets:
			afficher(os.read(maitre1200, 4096))
			dernier_envoi_serveur = time.monotonic()
		if maitre75 in prets:
			os.read(maitre75, 4096)
		if entree in prets:
			donnees = os.read(entree, 4096)
			if not donnees:
				entree = None
			tampon += donnees
			while b"\n" in tampon:
				ligne, tampon = tampon.split(b"\n", 1)
				lignes.append(ligne.rstrip(b"\r"))
		if a_taper:
			os.write(maitre75, a_taper[:1])
			a_taper = a_taper[1:]
			time.sleep(PAS_75_BAUDS)
		elif lignes and dernier_envoi_serveur and time.monotonic() - dernier_envoi_serveur >= SILENCE:
			ligne = lignes.pop(0)
			a_taper = TOUCHES.get(ligne.decode("latin-1").strip(), ligne)


if __name__ == "__main__":
	main()
