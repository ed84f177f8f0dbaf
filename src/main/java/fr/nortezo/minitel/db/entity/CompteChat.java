/*
 * JPA entity for table compte_chat holding one chat account: a database-generated key, a login of
 * at most 20 characters, and the password value stored in column mot_de_passe_md5, at most 35
 * characters.
 */
package fr.nortezo.minitel.db.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name="compte_chat")
public class CompteChat {

	/**
	 * The key comes from a database identity column, so it is assigned on insert and reads 0, the
	 * int default, before the entity is persisted.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.IDENTITY)
	@Column(name="id_compte_chat")
	private int idCompteChat;
	
	@Column(length=20)
	private String identifiant;

	@Column(name="mot_de_passe_md5",length=35)
	private String motDePasseMD5;

	public int getIdCompteChat() {
		
		return idCompteChat;
	}

	public void setIdCompteChat(int idCompteChat) {
		
		this.idCompteChat = idCompteChat;
	}

	public String getIdentifiant() {
		
		return identifiant;
	}

	public void setIdentifiant(String identifiant) {
		
		this.identifiant = identifiant;
	}

	public String getMotDePasseMD5() {
		
		return motDePasseMD5;
	}

	public void setMotDePasseMD5(String motDePasseMD5) {
		
		this.motDePasseMD5 = motDePasseMD5;
	}
}
