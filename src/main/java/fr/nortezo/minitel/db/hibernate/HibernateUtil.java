/*
 * Builds a Hibernate SessionFactory from hibernate.cfg.xml, then overrides its JDBC URL, user and
 * password with the caller's values. Each call builds a new factory, and any failure is logged and
 * rethrown as ExceptionInInitializerError.
 */
package fr.nortezo.minitel.db.hibernate;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

public class HibernateUtil {

	static final Logger logger = Logger.getLogger(HibernateUtil.class);

	/**
	 * Construit la fabrique de sessions Hibernate.
	 */
	public SessionFactory buildSessionFactory(String serveur, String bdd, String identifiant, String motDePasse) {
		try {
			Configuration configHibernate = new AnnotationConfiguration();
			configHibernate.configure( "hibernate.cfg.xml" );

			configHibernate.setProperty("hibernate.connection.url", 
					new StringBuilder("jdbc:mysql://").append(serveur).append(":3306/").append(bdd).toString() );
			configHibernate.setProperty("hibernate.connection.username", identifiant);
			configHibernate.setProperty("hibernate.connection.password", motDePasse);

			return configHibernate.buildSessionFactory();
		} catch (Throwable ex) {
			logger.error( new StringBuilder("Initial SessionFactory creation failed.").append(ex).toString() );
			throw new ExceptionInInitializerError(ex);	
		}
	}
}
