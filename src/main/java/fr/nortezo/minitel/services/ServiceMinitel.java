package fr.nortezo.minitel.services;

import fr.nortezo.minitel.MinitelTools;
import fr.nortezo.minitel.exception.ReceptionException;
import fr.nortezo.minitel.exception.TransmissionException;

import org.hibernate.Session;

/**
 * Interface minimum pour tout service minitel.
 * Un service minitel contient une liaison Hibernate (classe Session) et contient l'intelligence de l'application.
 * Il utilise un objet MinitelTools pour dialoguer avec le Minitel en utilisant un objet de classe MinitelToolsAbstract.
 *
 */
public interface ServiceMinitel {
	
	/**
	 * Cette méthode est à appeler pour exécuter le service minitel
	 * @return code du service suivant à exécuter, "" pour sommaire et null si le service a détecté une déconnexion via Pub
	 * @throws TransmissionException
	 * @throws ReceptionException
	 */
	public String run(MinitelTools minitelTools) throws TransmissionException, ReceptionException;
	
	/**
	 * Positionne les paramètres initiaux du service minitel
	 * @param parametres
	 */
	public void setParametres(Object parametres);
	
	/**
	 * Passe l'objet Session (Hibernate) au service : à faire une fois après la création de l'objet
	 * @param session
	 */
	public void setSession(Session session);
}
