package fr.nortezo.minitel.services;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.hibernate.Session;

/**
 * Base commune des services minitel : garde la session Hibernate et fournit les outils partagés.
 *
 */
public abstract class ServiceMinitelAbstract implements ServiceMinitel {

	/** Session Hibernate passée par le serveur */
	protected Session session;

	@Override
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * Par défaut le service ne prend pas de paramètres
	 */
	@Override
	public void setParametres(Object parametres) {
	}

	/**
	 * Empreinte MD5 d'une chaîne, en 32 chiffres hexadécimaux minuscules (comme MD5() de MySQL)
	 * @param chaine
	 * @return empreinte MD5
	 * @throws NoSuchAlgorithmException
	 */
	protected String getStringMD5FromString(String chaine) throws NoSuchAlgorithmException {
		byte[] empreinte = MessageDigest.getInstance("MD5").digest(chaine.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, empreinte));
	}
}
