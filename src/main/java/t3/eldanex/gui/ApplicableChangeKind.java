/*
 * Lists the change actions that can apply, each pairing a verb label with the side it affects; for
 * example CHANGE_MERGE_SOURCE gives type "Change/merge" and component "source".
 */
package t3.eldanex.gui;

public enum ApplicableChangeKind {
    CHANGE_SOURCE       	("Change", "source"),           
    CHANGE_MERGE_SOURCE 	("Change/merge", "source"),       
    CHANGE_TARGET       	("Change", "target"),       
    SELECT_SOURCE       	("Select", "source"),              
    SELECT_TARGET			("Select", "target");
    
    private String type;
    private String applicableComponent;

    ApplicableChangeKind(String type, 
            String applicableComponent) {
        this.type = type;
        this.applicableComponent = applicableComponent;
    }

	public String getType() {
		return type;
	}

	public String getApplicableComponent() {
		return applicableComponent;
	}
}
